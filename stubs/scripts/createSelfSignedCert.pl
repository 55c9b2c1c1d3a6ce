#!/usr/bin/perl
# Stand-in for renewing the appliance's self-signed web server certificate: records the subject
# (the given address, or host.domain from the stand-in's network settings) in the state file
# "certificate"; no key or certificate is made.
use strict;
use warnings;
use FindBin;
use lib $FindBin::Bin;
use CsmStandIn;
use Getopt::Long;

my $admin;
GetOptions('a=s' => \$admin) or exit 2;
my (undef, $address) = @ARGV;
my $net = read_props('network');
write_props('certificate', { subject => $address // join('.', grep { length } $net->{hostname} // '', $net->{domain} // ''),
    admin => $admin // '', created => scalar localtime });
exit 0;
