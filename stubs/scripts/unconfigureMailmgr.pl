#!/usr/bin/perl
# Stand-in for disabling the mailing-list manager (stand-in state file "mailmgr").
use strict;
use warnings;
use FindBin;
use lib $FindBin::Bin;
use CsmStandIn;

my $mgr = read_props('mailmgr');
$mgr->{enabled} = 0;
write_props('mailmgr', $mgr);
exit 0;
