#!/usr/bin/perl
# Stand-in for the appliance's name servers and DNS search domain, kept in the stand-in state
# file "resolv.conf" (resolv.conf lines); this machine's own resolver is not changed.
use strict;
use warnings;
use FindBin;
use lib $FindBin::Bin;
use CsmStandIn;
use Getopt::Long;

my ($list, $add, @ns, $search, $admin);
GetOptions('list' => \$list, 'add' => \$add, 'ns:s' => \@ns, 'search=s' => \$search,
    'admin:s' => \$admin) or exit 2;
my @conf = read_lines('resolv.conf');

if ($list) {
    print map { /^nameserver\s+(\S+)/ ? "$1\n" : () } @conf;
} elsif ($add && (@ns || defined $search)) {
    # --ns replaces the name servers (blank ones skipped); without --ns they stay as they are
    my @servers = grep { length } map { s/^\s+|\s+$//gr } @ns;
    for (@servers) {
        unless (/^[0-9A-Fa-f.:]+$/) { print STDERR "nameservers.pl: $_ is not an IP address\n"; exit 4; }
    }
    @conf = grep { !/^nameserver\s/ } @conf if @ns;
    @conf = grep { !/^search\s/ } @conf if defined $search;
    unshift(@conf, "search $search") if defined $search && length $search;
    write_lines('resolv.conf', @conf, map { "nameserver $_" } @servers);
} else {
    print STDERR "nameservers.pl: usage: --list --ns | --add [--ns A ...] [--search=D]\n";
    exit 2;
}
exit 0;
