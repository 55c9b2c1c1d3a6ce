#!/usr/bin/perl
# Stand-in for switching PHP on or off in the appliance's web server: kept as "enabled=yes|no"
# in the stand-in state file "php".
use strict;
use warnings;
use FindBin;
use lib $FindBin::Bin;
use CsmStandIn;
use Getopt::Long;

my ($enable, $disable);
GetOptions('enable' => \$enable, 'disable' => \$disable) or exit 2;
unless ($enable xor $disable) {
    print STDERR "configurePHP.pl: usage: --enable | --disable\n";
    exit 2;
}
write_props('php', { enabled => $enable ? 'yes' : 'no' });
exit 0;
