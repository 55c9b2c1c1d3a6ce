#!/usr/bin/perl
# Stand-in for re-enabling a disabled Linux (web) user in the stand-in state file "users".
use strict;
use warnings;
use FindBin;
use lib $FindBin::Bin;
use CsmStandIn;
use CsmAccounts;
use Getopt::Long;

my ($userid, $admin);
GetOptions('userid=s' => \$userid, 'admin=s' => \$admin) or exit 2;
my @users = read_users();
my $u = find_user($userid, @users) or exit 1;
$u->{state} = 'active';
write_users(@users);
exit 0;
