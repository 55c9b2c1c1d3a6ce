#!/usr/bin/perl
# Stand-in for the appliance's network settings (host name, domain, gateway), kept in the
# stand-in state file "network"; this machine's own network is not changed.
use strict;
use warnings;
use FindBin;
use lib $FindBin::Bin;
use CsmStandIn;
use Getopt::Long;

my @fields = qw(networking forward_ipv4 hostname domain gateway gatewaydev nisdomain);
my ($get, $all, $set, $sep, $admin, %new);
GetOptions('get:s' => \$get, 'all' => \$all, 'set' => \$set, 'sep=s' => \$sep,
    'admin=s' => \$admin, 'hostname=s' => \$new{hostname}, 'gateway=s' => \$new{gateway},
    'domainname=s' => \$new{domain}, 'gatewaydev=s' => \$new{gatewaydev}) or exit 2;
my $net = read_props('network');

if ($set) {
    for (keys %new) {
        next unless defined $new{$_};
        $net->{$_} = ($_ eq 'gateway' && $new{$_} eq 'none') ? '' : $new{$_};
    }
    write_props('network', $net);
} elsif ($all) {
    # an empty field keeps a space between its separators
    print join(defined $sep ? $sep : ' ', map { length($net->{$_} // '') ? $net->{$_} : ' ' } @fields), "\n";
} elsif (defined $get && exists $net->{$get}) {
    print "$net->{$get}\n";
} else {
    print STDERR "network.pl: usage: --get --all [--sep=S] | --get <field> | --set ...\n";
    exit 2;
}
exit 0;
