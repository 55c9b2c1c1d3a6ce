#!/usr/bin/perl
# Stand-in for the appliance's system status format: one snapshot's time and /proc/stat
# lines (cpu times, context switches, processes created, ...).
use strict;
use warnings;
use FindBin;
use lib $FindBin::Bin;
use CsmSnapshot;
use Getopt::Long;

print "$_\n" for open_snapshot('formatSystem.pl')->('stat');
exit 0;
