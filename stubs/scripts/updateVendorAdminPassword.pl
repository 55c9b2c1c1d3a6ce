#!/usr/bin/perl
# Stand-in for changing a vendor administrator's password in the web server password file (--filename).
use strict;
use warnings;
use FindBin;
use lib $FindBin::Bin;
use CsmStandIn;
use CsmAccounts;
use Getopt::Long;

my ($file, $admin, $userid, $password);
GetOptions('filename=s' => \$file, 'admin=s' => \$admin, 'userid=s' => \$userid,
    'password=s' => \$password) or exit 2;
unless (defined $file && defined $userid && defined $password) {
    print STDERR "updateVendorAdminPassword.pl: --filename, --userid and --password are required\n";
    exit 2;
}
my @admins = read_passwd($file);
my ($entry) = grep { $_->[0] eq $userid } @admins;
unless ($entry) {
    print STDERR "The administrator $userid does not exist.\n";
    exit 1;
}
$entry->[1] = hash_pw($password);
write_passwd($file, @admins);
exit 0;
