#!/usr/bin/perl
# Stand-in for the appliance's root password change, kept in the stand-in state file
# "root.passwd" (which authenticateApplianceAdmin.pl signs in with); this machine's root is not changed.
use strict;
use warnings;
use FindBin;
use lib $FindBin::Bin;
use CsmStandIn;
use Getopt::Long;

my ($password, $old, $admin);
GetOptions('password=s' => \$password, 'oldpassword=s' => \$old, 'admin=s' => \$admin) or exit 2;
my ($root) = read_lines('root.passwd');
if (!defined $old || !defined $root || $old ne $root) {
    print STDERR "The current root password is not correct.\n";
    exit 3;
}
if (!defined $password || $password eq '') {
    print STDERR "The new root password is empty.\n";
    exit 5;
}
write_lines('root.passwd', $password);
exit 0;
