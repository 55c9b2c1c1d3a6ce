#!/usr/bin/perl
# Stand-in for the mailing-list manager's status: "ENABLED|DISABLED <admin address>" on one
# line, from the stand-in state file "mailmgr".
use strict;
use warnings;
use FindBin;
use lib $FindBin::Bin;
use CsmStandIn;

my $mgr = read_props('mailmgr');
print(($mgr->{enabled} ? 'ENABLED' : 'DISABLED'), ' ', $mgr->{admin} // 'root', "\n");
exit 0;
