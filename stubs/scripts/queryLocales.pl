#!/usr/bin/perl
# Stand-in for the appliance's query of its installed console languages: prints the locales
# listed in the stand-in state file "locales", one ll_CC per line.
use strict;
use warnings;
use FindBin;
use lib $FindBin::Bin;
use CsmStandIn;

print map { "$_\n" } read_lines('locales');
exit 0;
