#!/usr/bin/perl
# Stand-in for the appliance's hosts file, kept in the stand-in state file "hosts"
# (lines "ip name [alias ...]"); this machine's /etc/hosts is not changed.
use strict;
use warnings;
use FindBin;
use lib $FindBin::Bin;
use CsmStandIn;
use Getopt::Long;

my ($list, $set, $delete, $ip, $hostname, @nicknames, $admin);
GetOptions('list' => \$list, 'set' => \$set, 'delete=s' => \$delete, 'ip=s' => \$ip,
    'hostname=s' => \$hostname, 'nickname=s' => \@nicknames, 'admin:s' => \$admin) or exit 2;
my @hosts = map { join(' ', split(' ', $_)) } grep { /\S/ && !/^\s*#/ } read_lines('hosts');
sub ip_of { return (split(' ', $_[0]))[0]; }

if ($list) {
    print map { "$_\n" } @hosts;
} elsif ($set && defined $ip && length $ip && defined $hostname && length $hostname) {
    my $entry = join(' ', $ip, $hostname, @nicknames);
    my $found = 0;
    @hosts = map { ip_of($_) eq $ip ? do { $found = 1; $entry } : $_ } @hosts;
    write_lines('hosts', @hosts, $found ? () : $entry);
} elsif (defined $delete) {
    unless (grep { ip_of($_) eq $delete } @hosts) { print STDERR "hosts.pl: no entry for $delete\n"; exit 4; }
    write_lines('hosts', grep { ip_of($_) ne $delete } @hosts);
} else {
    print STDERR "hosts.pl: usage: --list | --set --ip=A --hostname=H [--nickname=N ...] | --delete=A\n";
    exit 2;
}
exit 0;
