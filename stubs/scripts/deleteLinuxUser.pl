#!/usr/bin/perl
# Stand-in for deleting a Linux (web) user and its home folder from the stand-in, or with
# --disable only disabling it (stand-in state file "users").
use strict;
use warnings;
use FindBin;
use lib $FindBin::Bin;
use CsmStandIn;
use CsmAccounts;
use Getopt::Long;

use File::Path qw(remove_tree);
my ($userid, $disable, $admin);
GetOptions('userid=s' => \$userid, 'disable' => \$disable, 'admin=s' => \$admin) or exit 2;
my @users = read_users();
my $u = find_user($userid, @users) or exit 1;
if ($disable) {
    $u->{state} = 'disabled';
    write_users(@users);
} else {
    write_users(grep { $_ != $u } @users);
    remove_tree($u->{home}) if index($u->{home}, home_root() . '/') == 0;
}
exit 0;
