#!/usr/bin/perl
# Stand-in for the appliance's reboot and halt: records the request in the stand-in state file
# "shutdown" and returns at once; this machine is never rebooted or halted.
use strict;
use warnings;
use FindBin;
use lib $FindBin::Bin;
use CsmStandIn;
use Getopt::Long;

my ($reboot, $halt, $admin);
GetOptions('reboot' => \$reboot, 'halt' => \$halt, 'admin=s' => \$admin) or exit 2;
unless ($reboot xor $halt) {
    print STDERR "shutdown.pl: usage: --reboot | --halt [--admin=U]\n";
    exit 2;
}
write_props('shutdown', { request => $reboot ? 'reboot' : 'halt', admin => $admin // '', time => time });
exit 0;
