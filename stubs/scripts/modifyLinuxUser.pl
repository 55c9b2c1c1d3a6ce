#!/usr/bin/perl
# Stand-in for changing a Linux (web) user's uid in the stand-in state file "users".
use strict;
use warnings;
use FindBin;
use lib $FindBin::Bin;
use CsmStandIn;
use CsmAccounts;
use Getopt::Long;

my ($user, $uid, $admin);
GetOptions('user=s' => \$user, 'uid=s' => \$uid, 'admin:s' => \$admin) or exit 2;
my @users = read_users();
my $u = find_user($user, @users) or exit 1;
if (defined $uid && $uid ne $u->{uid}) {
    if (grep { $_->{uid} eq $uid } @users) {
        print STDERR "The uid $uid is already in use.\n";
        exit 1;
    }
    $u->{uid} = $uid;
    write_users(@users);
}
exit 0;
