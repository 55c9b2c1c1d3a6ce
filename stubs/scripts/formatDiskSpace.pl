#!/usr/bin/perl
# Stand-in for the appliance's disk space status format: one snapshot's df table after its
# time, a header line, then six fields a row (spaces in a mount point written as \040).
use strict;
use warnings;
use FindBin;
use lib $FindBin::Bin;
use CsmSnapshot;
use Getopt::Long;

my ($head, @rows) = open_snapshot('formatDiskSpace.pl')->('df');
print "$head\n";
for (@rows) {
    my @f = split ' ';
    print join(' ', @f[0 .. 4], join('\040', @f[5 .. $#f])), "\n";
}
exit 0;
