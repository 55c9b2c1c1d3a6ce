#!/usr/bin/perl
# Stand-in for the appliance's alert e-mail daemon control: --reload records in the stand-in
# state file "emailalert" that the daemon re-read /opt/CSM/data/alert.*; no mail is sent.
use strict;
use warnings;
use FindBin;
use lib $FindBin::Bin;
use CsmStandIn;
use Getopt::Long;

my $reload;
GetOptions('reload' => \$reload) or exit 2;
unless ($reload) {
    print STDERR "emailalert.pl: usage: --reload\n";
    exit 2;
}
my $state = read_props('emailalert');
$state->{reloads} = ($state->{reloads} // 0) + 1;
$state->{lastreload} = scalar localtime;
write_props('emailalert', $state);
exit 0;
