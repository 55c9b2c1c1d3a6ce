#!/usr/bin/perl
# Stand-in for the appliance's static routes, kept in the stand-in state file "routes"
# (lines "adapter,type,target,netmask,gateway"); this machine's routing table is not changed.
use strict;
use warnings;
use FindBin;
use lib $FindBin::Bin;
use CsmStandIn;
use Getopt::Long;

my ($get, $sep, $add, $del, $type, $netmask, $gateway, $admin);
GetOptions('get' => \$get, 's=s' => \$sep, 'add' => \$add, 'del' => \$del, 'type=s' => \$type,
    'netmask=s' => \$netmask, 'gateway|gw=s' => \$gateway, 'admin:s' => \$admin) or exit 2;
my ($adapter, $target) = @ARGV;
my @routes = map { [map { $_ // '' } (split(/,/, $_, -1))[0..4]] } read_lines('routes');
sub save { write_lines('routes', map { join(',', @$_) } @_); }

if ($get) {
    for (@routes) {
        my @f = @$_;
        pop @f while @f && $f[-1] eq '';
        print join(defined $sep ? $sep : ' ', map { length ? $_ : ' ' } @f), "\n";
    }
} elsif ($add && defined $target) {
    $type //= '';
    unless ($type eq 'net' || $type eq 'host') { print STDERR "route.pl: the route type must be net or host\n"; exit 4; }
    unless (grep { (split ' ')[0] eq $adapter } read_lines('devices')) { print STDERR "route.pl: no adapter $adapter\n"; exit 5; }
    my @new = ($adapter, $type, $target, $type eq 'host' ? '' : $netmask // '', $gateway // '');
    if (grep { join(',', @$_) eq join(',', @new) } @routes) { print STDERR "route.pl: the route already exists\n"; exit 6; }
    save(@routes, \@new);
} elsif ($del && defined $target) {
    my @want = ($adapter, $type, $target, $netmask, $gateway);
    my ($i) = grep { my $r = $routes[$_]; !grep { defined $want[$_] && $want[$_] ne $r->[$_] } 0..4 } 0..$#routes;
    unless (defined $i) { print STDERR "route.pl: no route to $target on $adapter\n"; exit 7; }
    splice(@routes, $i, 1);
    save(@routes);
} else {
    print STDERR "route.pl: usage: --get [-s=S] | --add ADAPTER TARGET --type=T ... | --del ADAPTER TARGET ...\n";
    exit 2;
}
exit 0;
