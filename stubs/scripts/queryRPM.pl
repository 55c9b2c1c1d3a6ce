#!/usr/bin/perl
# Stand-in for the appliance's installed package query: this machine's installed packages
# (dpkg's database), one HTML table row each (name, version), ready for the page.
use strict;
use warnings;
use FindBin;
use lib $FindBin::Bin;
use CsmStandIn;
use Getopt::Long;

GetOptions() or exit 2;
my @rows = `dpkg-query -W -f '\${db:Status-Abbrev} \${Package} \${Version}\\n'`;
exit($? >> 8 || 1) if $?;
my %html = ('&' => '&amp;', '<' => '&lt;', '>' => '&gt;');
for (@rows) {
    my ($status, $package, $version) = split ' ';
    next unless $status eq 'ii';
    s/([&<>])/$html{$1}/g for $package, $version;
    print "<tr><td>$package</td><td>$version</td></tr>\n";
}
exit 0;
