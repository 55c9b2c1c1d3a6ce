#!/usr/bin/perl
# Stand-in for a Linux (web) user's disk quota, in 1 KB blocks, kept in the stand-in state file "users".
use strict;
use warnings;
use FindBin;
use lib $FindBin::Bin;
use CsmStandIn;
use CsmAccounts;
use Getopt::Long;

my ($userid, $query, $limit, $admin);
GetOptions('userid=s' => \$userid, 'query' => \$query, 'disklimit=i' => \$limit,
    'admin=s' => \$admin) or exit 2;
my @users = read_users();
my $u = find_user($userid, @users) or exit 1;
if ($query) {
    print "$u->{quota}\n";
} elsif (defined $limit && $limit >= 0) {
    $u->{quota} = $limit;
    write_users(@users);
} else {
    print STDERR "changeUserQuota.pl: usage: --userid U --query | --disklimit BLOCKS\n";
    exit 2;
}
exit 0;
