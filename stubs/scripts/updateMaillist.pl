#!/usr/bin/perl
# Stand-in for the mailing-list manager's list maintenance: adds, edits and deletes lists in
# the stand-in state file "maillists" (format in displayMaillist.pl); no mail is sent.
use strict;
use warnings;
use FindBin;
use lib $FindBin::Bin;
use CsmStandIn;
use Getopt::Long;

my ($name, $add, $edit, $delete, $pw, $addrs, $subscribe, $anypost);
GetOptions('name=s' => \$name, 'add' => \$add, 'edit' => \$edit, 'delete' => \$delete,
    'passwd=s' => \$pw, 'addrs:s' => \$addrs, 'subscribe' => \$subscribe,
    'anypost' => \$anypost) or exit 2;
if (!defined $name || !($add || $edit || $delete)) {
    print STDERR "updateMaillist.pl: usage: --name=<list> --add|--edit|--delete ...\n";
    exit 2;
}
my @lists = read_lines('maillists');
my ($found) = grep { (split /\t/, $lists[$_])[0] eq $name } 0 .. $#lists;
if ($add && defined $found) {
    print STDERR "The mailing list $name already exists.\n";
    exit 1;
}
if (!$add && !defined $found) {
    print STDERR "The mailing list $name does not exist.\n";
    exit 1;
}
my $line = join("\t", $name, $pw // '', $anypost ? 'ANYPOST' : 'MEMBERS',
    $subscribe ? 'OPEN' : 'CLOSED', $addrs // '');
if ($add) {
    push @lists, $line;
} elsif ($edit) {
    $lists[$found] = $line;
} else {
    splice @lists, $found, 1;
}
write_lines('maillists', @lists);
exit 0;
