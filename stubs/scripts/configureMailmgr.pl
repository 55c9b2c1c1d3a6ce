#!/usr/bin/perl
# Stand-in for enabling the mailing-list manager with its administrator address, kept in the
# stand-in state file "mailmgr".
use strict;
use warnings;
use FindBin;
use lib $FindBin::Bin;
use CsmStandIn;
use Getopt::Long;

my $admin;
GetOptions('adminaddr=s' => \$admin) or exit 2;
unless (defined $admin && length $admin) {
    print STDERR "configureMailmgr.pl: usage: --adminaddr=<address>\n";
    exit 2;
}
write_props('mailmgr', { enabled => 1, admin => $admin });
exit 0;
