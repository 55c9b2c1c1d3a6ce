#!/usr/bin/perl
# Stand-in for the appliance's process status format: one snapshot's time and ps table,
# HTML-escaped, as the page shows it.
use strict;
use warnings;
use FindBin;
use lib $FindBin::Bin;
use CsmSnapshot;
use Getopt::Long;

my %html = ('&' => '&amp;', '<' => '&lt;', '>' => '&gt;');
for (open_snapshot('formatPs.pl')->('ps')) {
    s/([&<>])/$html{$1}/g;
    print "$_\n";
}
exit 0;
