#!/usr/bin/perl
# Stand-in for the appliance's date and time zone: the zones offered are those in the stand-in
# state file "timezones"; the zone and the date set are kept in the state file "timezone"
# (zone=, date=MMDDhhmmYYYY.ss); this machine's clock and zone are not changed.
use strict;
use warnings;
use FindBin;
use lib $FindBin::Bin;
use CsmStandIn;
use Getopt::Long;

my ($get, $l, $set, $date, $zone, $admin);
GetOptions('get' => \$get, 'l' => \$l, 'set' => \$set, 'date=s' => \$date, 'zone=s' => \$zone,
    'admin=s' => \$admin) or exit 2;
my $state = read_props('timezone');

if ($get && $l) {
    print map { "$_\n" } read_lines('timezones');
} elsif ($get) {
    print(($state->{zone} // 'Etc/UTC'), "\n");
} elsif ($set) {
    if (defined $zone && !grep { $_ eq $zone } read_lines('timezones')) {
        print STDERR "timezone.pl: unknown time zone $zone\n";
        exit 4;
    }
    if (defined $date && $date !~ /^(0[1-9]|1[0-2])(0[1-9]|[12]\d|3[01])([01]\d|2[0-3])[0-5]\d\d{4}\.[0-5]\d$/) {
        print STDERR "timezone.pl: bad date $date\n";
        exit 5;
    }
    $state->{zone} = $zone if defined $zone;
    $state->{date} = $date if defined $date;
    write_props('timezone', $state);
} else {
    print STDERR "timezone.pl: usage: --get [-l] | --set [--date=MMDDhhmmYYYY.ss] [--zone=Z]\n";
    exit 2;
}
exit 0;
