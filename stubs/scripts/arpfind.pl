#!/usr/bin/perl
# Stand-in for the appliance's arpfind service (IP address set from a client's ARP request):
# --enable / --disable / --get, kept in the stand-in state file "arpfind".
use strict;
use warnings;
use FindBin;
use lib $FindBin::Bin;
use CsmStandIn;
use Getopt::Long;

my ($enable, $disable, $get);
GetOptions('enable' => \$enable, 'disable' => \$disable, 'get' => \$get) or exit 2;
if ($enable || $disable) {
    write_lines('arpfind', $enable ? 'enabled' : 'disabled');
} elsif ($get) {
    my ($state) = read_lines('arpfind');
    print(($state // 'enabled') . "\n");
} else {
    print STDERR "arpfind.pl: usage: --enable | --disable | --get\n";
    exit 2;
}
exit 0;
