#!/usr/bin/perl
# Stand-in for adding a vendor administrator to the web server password file (--filename).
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
unless (defined $file && defined $userid && length $userid && defined $password) {
    print STDERR "defineVendorAdmin.pl: --filename, --userid and --password are required\n";
    exit 2;
}
my @admins = read_passwd($file);
if (grep { $_->[0] eq $userid } @admins) {
    print STDERR "The administrator $userid already exists.\n";
    exit 1;
}
write_passwd($file, @admins, [$userid, hash_pw($password)]);
exit 0;
