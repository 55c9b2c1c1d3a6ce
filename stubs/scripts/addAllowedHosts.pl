#!/usr/bin/perl
# Stand-in for setting the hosts allowed to reach the console: --hostname="h1 h2 ..." replaces
# the whole list in the stand-in state file "allowed_hosts".
use strict;
use warnings;
use FindBin;
use lib $FindBin::Bin;
use CsmStandIn;
use Getopt::Long;

my ($hosts, $admin);
GetOptions('hostname=s' => \$hosts, 'admin=s' => \$admin) or exit 2;
my @hosts = split(' ', $hosts // '');
unless (@hosts) { print STDERR "addAllowedHosts.pl: --hostname must name at least one host\n"; exit 2; }
write_lines('allowed_hosts', @hosts);
exit 0;
