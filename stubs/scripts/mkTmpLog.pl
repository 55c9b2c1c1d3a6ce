#!/usr/bin/perl
# Stand-in for the log viewer's snapshot: copies a log to a temporary file in the stand-in
# state folder and prints "<tmpfile> <linecount>"; copies untouched for an hour are removed.
use strict;
use warnings;
use FindBin;
use lib $FindBin::Bin;
use CsmStandIn;
use Getopt::Long;
use File::Copy;

my $log;
GetOptions('f=s' => \$log) or exit 2;
unless (defined $log && -f $log) {
    print STDERR "The log file ", $log // '', " does not exist.\n";
    exit 1;
}
unlink grep { -M $_ > 1 / 24 } glob(state_file('tmplog.*'));
my $tmp = state_file("tmplog.$$." . time);
copy($log, $tmp) or do { print STDERR "cannot copy $log: $!\n"; exit 1; };
open(my $fh, '<', $tmp) or die "cannot read $tmp: $!\n";
1 while <$fh>;
print "$tmp $.\n";
exit 0;
