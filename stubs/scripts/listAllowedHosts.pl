#!/usr/bin/perl
# Stand-in for listing the hosts allowed to reach the console, kept in the stand-in state file
# "allowed_hosts" (one host a line).
use strict;
use warnings;
use FindBin;
use lib $FindBin::Bin;
use CsmStandIn;
use Getopt::Long;

print "$_\n" for read_lines('allowed_hosts');
exit 0;
