#!/usr/bin/perl
# Stand-in for the log viewer's keep-alive: renews the time of a log copy made by mkTmpLog.pl.
use strict;
use warnings;
use FindBin;
use lib $FindBin::Bin;
use CsmStandIn;
use Getopt::Long;

my $file;
GetOptions('f=s' => \$file) or exit 2;
unless (defined $file && index($file, state_file('tmplog.')) == 0 && -f $file) {
    print STDERR "touch.pl: not a log copy: ", $file // '', "\n";
    exit 1;
}
utime(undef, undef, $file);
exit 0;
