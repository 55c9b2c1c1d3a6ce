#!/usr/bin/perl
# Stand-in for the mailing-list manager's list display, from the stand-in state file "maillists"
# (one list a line: name, password, ANYPOST|MEMBERS, OPEN|CLOSED, addresses, tab-separated).
# No arguments: "<name> <addr> ..." per list. --name=<list>: "<password> <ANYPOST|MEMBERS>
# <OPEN|CLOSED> <addr> ...".
use strict;
use warnings;
use FindBin;
use lib $FindBin::Bin;
use CsmStandIn;
use Getopt::Long;

my $name;
GetOptions('name=s' => \$name) or exit 2;
for (read_lines('maillists')) {
    my ($list, $pw, $post, $sub, $addrs) = split /\t/;
    my @addrs = split /,/, $addrs // '';
    if (!defined $name) {
        print join(' ', $list, @addrs), "\n";
    } elsif ($list eq $name) {
        print join(' ', $pw, $post, $sub, @addrs), "\n";
        exit 0;
    }
}
if (defined $name) {
    print STDERR "The mailing list $name does not exist.\n";
    exit 1;
}
exit 0;
