#!/usr/bin/perl
# Stand-in for removing a vendor administrator from the web server password file (--filename).
use strict;
use warnings;
use FindBin;
use lib $FindBin::Bin;
use CsmStandIn;
use CsmAccounts;
use Getopt::Long;

my ($file, $admin, $userid);
GetOptions('filename=s' => \$file, 'admin=s' => \$admin, 'userid=s' => \$userid) or exit 2;
unless (defined $file && defined $userid) {
    print STDERR "deleteVendorAdmin.pl: --filename and --userid are required\n";
    exit 2;
}
my @admins = read_passwd($file);
my @kept = grep { $_->[0] ne $userid } @admins;
if (@kept == @admins) {
    print STDERR "The administrator $userid does not exist.\n";
    exit 1;
}
write_passwd($file, @kept);
exit 0;
