#!/usr/bin/perl
# Stand-in for the appliance's FTP daemon switch (and, under the name telnetd.pl, the Telnet
# one): ON or OFF is kept in the stand-in state file "daemons"; no daemon is started here.
use strict;
use warnings;
use FindBin;
use lib $FindBin::Bin;
use CsmStandIn;
use Getopt::Long;

my ($service) = $FindBin::Script =~ /^(\w+?)d\.pl$/;
my ($status, $enable, $disable, $admin);
GetOptions('status' => \$status, 'enable' => \$enable, 'disable' => \$disable,
    'admin=s' => \$admin) or exit 2;
my $services = read_props('daemons');

if ($status) {
    print(($services->{$service} // 'OFF'), "\n");
} elsif ($enable || $disable) {
    $services->{$service} = $enable ? 'ON' : 'OFF';
    write_props('daemons', $services);
} else {
    print STDERR "$FindBin::Script: usage: --status | --enable | --disable [--admin=U]\n";
    exit 2;
}
exit 0;
