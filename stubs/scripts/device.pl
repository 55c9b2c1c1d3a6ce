#!/usr/bin/perl
# Stand-in for the appliance's network adapters and their IP aliases, kept in the stand-in
# state file "devices" (lines "name ip netmask"); this machine's adapters are not changed.
use strict;
use warnings;
use FindBin;
use lib $FindBin::Bin;
use CsmStandIn;
use Getopt::Long;

my ($get, $all, $set, $del, $sep, $device, $ipaddr, $netmask, $onboot, $admin, $current);
GetOptions('get' => \$get, 'all' => \$all, 'set' => \$set, 'del=s' => \$del, 'sep=s' => \$sep,
    'device=s' => \$device, 'ipaddr=s' => \$ipaddr, 'netmask=s' => \$netmask,
    'onboot=s' => \$onboot, 'admin=s' => \$admin, 'current' => \$current) or exit 2;
$sep = ' ' unless defined $sep;
my @devices = map { [split ' ', $_, 3] } read_lines('devices');

sub show { print join($sep, map { defined $_ && length $_ ? $_ : ' ' } @{$_[0]}[0..2]), "\n"; }

if ($get && $all) {
    show($_) for @devices;
} elsif ($get && defined $device) {
    my ($dev) = grep { $_->[0] eq $device } @devices;
    unless ($dev) { print STDERR "device.pl: no device $device\n"; exit 1; }
    show($dev);
} elsif ($set && defined $device && length $device) {
    my ($dev) = grep { $_->[0] eq $device } @devices;
    if ($dev) {
        $dev->[1] = $ipaddr if defined $ipaddr;
        $dev->[2] = $netmask if defined $netmask;
    } else {
        (my $base = $device) =~ s/:.*//;
        my ($last) = reverse grep { $devices[$_][0] eq $base || $devices[$_][0] =~ /^\Q$base\E:/ } 0..$#devices;
        unless ($device =~ /:/ && defined $last) { print STDERR "device.pl: no device $device\n"; exit 1; }
        splice(@devices, $last + 1, 0, [$device, $ipaddr // '', $netmask // '']);
    }
    write_lines('devices', map { join(' ', @$_) } @devices);
} elsif (defined $del) {
    unless ($del =~ /:/ && grep { $_->[0] eq $del } @devices) { print STDERR "device.pl: cannot delete $del\n"; exit 1; }
    write_lines('devices', map { join(' ', @$_) } grep { $_->[0] ne $del } @devices);
} else {
    print STDERR "device.pl: usage: --get --all | --get --device=D | --set --device D ... | --del D\n";
    exit 2;
}
exit 0;
