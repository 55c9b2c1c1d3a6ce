#!/usr/bin/perl
# Stand-in for the appliance's memory status format: one snapshot's time, its free table
# (three lines) and its /proc/meminfo ("Name: value kB" a line).
use strict;
use warnings;
use FindBin;
use lib $FindBin::Bin;
use CsmSnapshot;
use Getopt::Long;

my $read = open_snapshot('formatFree.pl');
print "$_\n" for $read->('free'), $read->('meminfo');
exit 0;
