#!/usr/bin/perl
# Stand-in for the appliance's vital product data: --serial prints the serial number kept in
# the stand-in state file "vpd".
use strict;
use warnings;
use FindBin;
use lib $FindBin::Bin;
use CsmStandIn;
use Getopt::Long;

my $serial;
GetOptions('serial' => \$serial) or exit 2;
my $vpd = read_props('vpd');
unless ($serial && defined $vpd->{serial}) {
    print STDERR "getvpd.pl: no vital product data\n";
    exit 1;
}
print "$vpd->{serial}\n";
exit 0;
