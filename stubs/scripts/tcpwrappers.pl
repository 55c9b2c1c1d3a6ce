#!/usr/bin/perl
# Stand-in for the TCP wrapper access rules of the FTP and Telnet daemons, kept in the stand-in
# state file "tcpwrappers" (lines "daemon: rule"); this machine's hosts.allow is not changed.
use strict;
use warnings;
use FindBin;
use lib $FindBin::Bin;
use CsmStandIn;
use Getopt::Long;

my (%daemon, $list, $add, $del, $edit, $new, $admin);
GetOptions('ftpd' => \$daemon{ftpd}, 'telnetd' => \$daemon{telnetd}, 'list' => \$list,
    'add=s' => \$add, 'del=s' => \$del, 'edit=s' => \$edit, 'new=s' => \$new,
    'admin=s' => \$admin) or exit 2;
my ($d) = grep { $daemon{$_} } sort keys %daemon;
unless ($d) { print STDERR "tcpwrappers.pl: --ftpd or --telnetd is required\n"; exit 2; }
my @rules = map { [split(/: /, $_, 2)] } read_lines('tcpwrappers');
s/^\s+|\s+$//g for grep { defined } $add, $del, $edit, $new;
my ($old) = grep { $_->[0] eq $d && $_->[1] eq ($del // $edit // '') } @rules;

if ($list) {
    print "$_->[1]\n" for grep { $_->[0] eq $d } @rules;
    exit 0;
} elsif (defined $add && length $add) {
    push @rules, [$d, $add];
} elsif (defined $del && $old) {
    @rules = grep { $_ != $old } @rules;
} elsif (defined $edit && $old && defined $new && length $new) {
    $old->[1] = $new;
} elsif (defined $del || defined $edit) {
    print STDERR "There is no $d rule \"" . ($del // $edit) . "\".\n";
    exit 1;
} else {
    print STDERR "tcpwrappers.pl: usage: --ftpd|--telnetd --list | --add=R | --del=R | --edit=R --new=R\n";
    exit 2;
}
write_lines('tcpwrappers', map { "$_->[0]: $_->[1]" } @rules);
exit 0;
