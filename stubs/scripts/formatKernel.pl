#!/usr/bin/perl
# Stand-in for the appliance's kernel status format: one snapshot's interrupt counters
# ("intr total n0 n1 ..."), pages ("page in out") and swapped pages ("swap in out").
use strict;
use warnings;
use FindBin;
use lib $FindBin::Bin;
use CsmSnapshot;
use Getopt::Long;

my $read = open_snapshot('formatKernel.pl');
my ($intr) = grep { /^intr / } $read->('stat');
my %vm = map { split ' ' } $read->('vmstat');
print "$intr\npage $vm{pgpgin} $vm{pgpgout}\nswap $vm{pswpin} $vm{pswpout}\n";
exit 0;
