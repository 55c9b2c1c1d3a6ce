#!/usr/bin/perl
# Stand-in for the appliance's configuration restore: puts the state files saved by backup.pl
# under /backup/config/ back into /var/lib/csm-standin.
use strict;
use warnings;
use FindBin;
use lib $FindBin::Bin;
use CsmStandIn;
use Getopt::Long;

my $admin;
GetOptions('admin=s' => \$admin) or exit 2;
my ($backup) = grep { -f } glob('/backup/config/*');
if (!$backup) {
    print STDERR "restore.pl: there is no configuration backup to restore\n";
    exit 1;
}
if (system('tar', '-xzf', $backup, '-C', state_file('')) != 0) {
    print STDERR "restore.pl: the backup $backup could not be read\n";
    exit 1;
}
print "restored $backup\n";
exit 0;
