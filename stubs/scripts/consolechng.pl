#!/usr/bin/perl
# Stand-in for the appliance's console device switch (SERIAL1, SERIAL2 or VIDEO), kept in the
# stand-in state file "console"; option names are taken in either case (--setvideo, --SETVIDEO).
use strict;
use warnings;
use FindBin;
use lib $FindBin::Bin;
use CsmStandIn;
use Getopt::Long;

my ($get, $set, $admin);
GetOptions('get' => \$get, 'admin=s' => \$admin,
    map { my $d = $_; ("set" . lc($d) => sub { $set = $d }) } qw(SERIAL1 SERIAL2 VIDEO))
    or exit 4;

if ($get) {
    my ($console) = read_lines('console');
    print(($console // 'VIDEO'), "\n");
} elsif ($set) {
    write_lines('console', $set);
} else {
    print STDERR "consolechng.pl: no console device named (--setserial1, --setserial2, --setvideo)\n";
    exit 4;
}
exit 0;
