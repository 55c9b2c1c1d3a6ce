#!/usr/bin/perl
# Stand-in for creating a Linux (web) user: a record in the stand-in state file "users" and a
# home folder under the stand-in's home filesystem; no account of this machine is made.
use strict;
use warnings;
use FindBin;
use lib $FindBin::Bin;
use CsmStandIn;
use CsmAccounts;
use Getopt::Long;

my ($userid, $uid, $parent, $admin);
GetOptions('userid=s' => \$userid, 'uid=s' => \$uid, 'home_parent=s' => \$parent,
    'admin=s' => \$admin) or exit 2;
my @users = read_users();
if (!defined $userid || $userid !~ /^[a-z_][a-z0-9_.-]*$/) {
    print STDERR "The user ID \"" . ($userid // '') . "\" is not valid.\n";
    exit 1;
} elsif (!defined $parent || $parent ne home_root()) {
    print STDERR "The filesystem " . ($parent // '') . " cannot hold home folders.\n";
    exit 1;
} elsif (grep { $_->{name} eq $userid } @users) {
    print STDERR "The user $userid already exists.\n";
    exit 1;
} elsif (defined $uid && $uid !~ /^\d+$/) {
    print STDERR "The uid $uid is not a number.\n";
    exit 1;
} elsif (defined $uid && grep { $_->{uid} eq $uid } @users) {
    print STDERR "The uid $uid is already in use.\n";
    exit 1;
}
unless (defined $uid) {
    $uid = 501;
    $uid++ while grep { $_->{uid} == $uid } @users;
}
my $home = "$parent/$userid";
mkdir $home or do { print STDERR "Cannot create $home: $!\n"; exit 1; };
write_users(@users, { name => $userid, uid => $uid, home => $home, state => 'active',
    password => '!', quota => 0 });
exit 0;
