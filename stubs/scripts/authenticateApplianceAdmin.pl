#!/usr/bin/perl
# Stand-in for the appliance's administrator check: --password <base64 of user:password>.
# Exit 0 only for root with the appliance's current root password.
use strict;
use warnings;
use FindBin;
use lib $FindBin::Bin;
use CsmStandIn;
use Getopt::Long;
use MIME::Base64;

my $encoded = '';
GetOptions('password=s' => \$encoded) or exit 2;
my ($user, $password) = split(/:/, decode_base64($encoded), 2);
my ($root) = read_lines('root.passwd');
exit((defined $password && $user eq 'root' && defined $root && $password eq $root) ? 0 : 1);
