#!/usr/bin/perl
# Stand-in for the query of the installed software updates: one line per update that
# installImage.pl installed (kept in the stand-in state file sw/installed), its name first.
use strict;
use warnings;
use FindBin;
use lib $FindBin::Bin;
use CsmStandIn;

print "$_\n" for read_lines('sw/installed');
exit 0;
