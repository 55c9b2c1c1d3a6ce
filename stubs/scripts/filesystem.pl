#!/usr/bin/perl
# Stand-in for the filesystems that can hold user home folders: the stand-in's home folder,
# with the free space this machine reports for it.
use strict;
use warnings;
use FindBin;
use lib $FindBin::Bin;
use CsmStandIn;
use CsmAccounts;
use Getopt::Long;

my $list;
GetOptions('list' => \$list) or exit 2;
unless ($list) { print STDERR "filesystem.pl: usage: --list\n"; exit 2; }
my $home = home_root();
my ($free) = (split(' ', (`df -Pk $home`)[1] // ''))[3];
print "$home " . int(($free // 0) / 1024) . "MB\n";
exit 0;
