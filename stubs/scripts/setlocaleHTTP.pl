#!/usr/bin/perl
# Stand-in for setting the language of the appliance's web server: the locale is kept as
# "http" in the stand-in state file "locale".
use strict;
use warnings;
use FindBin;
use lib $FindBin::Bin;
use CsmStandIn;
use Getopt::Long;

my $locale;
GetOptions('locale=s' => \$locale) or exit 2;
unless (defined $locale && grep { $_ eq $locale } read_lines('locales')) {
    print STDERR "setlocaleHTTP.pl: locale not installed: ", ($locale // ''), "\n";
    exit 3;
}
my $state = read_props('locale');
$state->{http} = $locale;
write_props('locale', $state);
exit 0;
