#!/usr/bin/perl
# Stand-in for restarting the console's web server: the console keeps running; the restart
# is only counted in the state file "asmwebserver".
use strict;
use warnings;
use FindBin;
use lib $FindBin::Bin;
use CsmStandIn;

my $state = read_props('asmwebserver');
$state->{restarts} = ($state->{restarts} // 0) + 1;
$state->{restarted} = scalar localtime;
write_props('asmwebserver', $state);
exit 0;
