#!/usr/bin/perl
# Stand-in for listing the Linux (web) users of the stand-in state file "users": records
# "name:uid:homedir", a disabled user named "name[disabled]"; --user=<id> lists that user.
use strict;
use warnings;
use FindBin;
use lib $FindBin::Bin;
use CsmStandIn;
use CsmAccounts;
use Getopt::Long;

my $only;
GetOptions('user=s' => \$only) or exit 2;
my @users = read_users();
if (defined $only) {
    my $u = find_user($only, @users) or exit 1;
    @users = ($u);
}
for (@users) {
    print $_->{name} . ($_->{state} eq 'disabled' ? '[disabled]' : '') . ":$_->{uid}:$_->{home}\n";
}
exit 0;
