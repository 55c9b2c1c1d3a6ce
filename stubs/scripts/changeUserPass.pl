#!/usr/bin/perl
# Stand-in for setting a Linux (web) user's password in the stand-in state file "users":
# by the administrator (--uid and --home_parent are ignored), or with --oldpassword by the user.
use strict;
use warnings;
use FindBin;
use lib $FindBin::Bin;
use CsmStandIn;
use CsmAccounts;
use Getopt::Long;

my ($userid, $password, $old, $uid, $parent, $admin);
GetOptions('userid=s' => \$userid, 'password=s' => \$password, 'oldpassword=s' => \$old,
    'uid=s' => \$uid, 'home_parent=s' => \$parent, 'admin=s' => \$admin) or exit 2;
unless (defined $userid && defined $password) {
    print STDERR "changeUserPass.pl: --userid and --password are required\n";
    exit 2;
}
my @users = read_users();
my $u = find_user($userid, @users) or exit 3;
if (defined $old && !check_pw($old, $u->{password})) {
    print STDERR "The old password is not correct.\n";
    exit 4;
} elsif (length($password) < 6) {
    print STDERR "The password must have at least 6 characters.\n";
    exit 5;
} elsif (defined $old && $u->{state} eq 'disabled') {
    print STDERR "The account $userid is disabled.\n";
    exit 6;
}
$u->{password} = hash_pw($password);
eval { write_users(@users); 1 } or do { print STDERR $@; exit 7; };
exit 0;
