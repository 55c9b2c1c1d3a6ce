#!/usr/bin/perl
# Stand-in for the appliance's system load status format: one snapshot's /proc/loadavg
# (1, 5 and 15 minute loads, running/all processes, last process id) after its time.
use strict;
use warnings;
use FindBin;
use lib $FindBin::Bin;
use CsmSnapshot;
use Getopt::Long;

print "$_\n" for open_snapshot('formatLoadAvg.pl')->('loadavg');
exit 0;
