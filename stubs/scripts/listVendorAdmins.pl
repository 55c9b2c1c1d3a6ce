#!/usr/bin/perl
# Stand-in for listing the vendor administrators of the web server password file (--filename).
use strict;
use warnings;
use FindBin;
use lib $FindBin::Bin;
use CsmStandIn;
use CsmAccounts;
use Getopt::Long;

my ($file, $admin);
GetOptions('filename=s' => \$file, 'admin=s' => \$admin) or exit 2;
unless (defined $file) { print STDERR "listVendorAdmins.pl: --filename is required\n"; exit 2; }
print "$_->[0]\n" for read_passwd($file);
exit 0;
