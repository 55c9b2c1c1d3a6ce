#!/usr/bin/perl
# Stand-in for the appliance's configuration backup: packs the stand-in's configuration (the
# state files at the top of /var/lib/csm-standin) into the one backup kept under /backup/config/.
use strict;
use warnings;
use FindBin;
use lib $FindBin::Bin;
use CsmStandIn;
use Getopt::Long;
use POSIX qw(strftime);

my $dir = '/backup/config';
my ($list, $admin);
GetOptions('list' => \$list, 'admin=s' => \$admin) or exit 2;
my ($old) = grep { -f } glob("$dir/*");

if ($list) {
    exit 1 unless $old;
    printf "%s (%s)\n", (split m{/}, $old)[-1], strftime('%Y-%m-%d %H:%M', localtime((stat $old)[9]));
    exit 0;
}
my $host = read_props('network')->{hostname} || 'appliance';
my $name = "$dir/$host-" . strftime('%Y%m%d-%H%M%S', localtime) . '.tar.gz';
opendir(my $dh, state_file('')) or die "backup.pl: no configuration state: $!\n";
my @files = sort grep { -f state_file($_) } readdir($dh);
system('mkdir', '-p', $dir);
if (system('tar', '-czf', "$name.new", '-C', state_file(''), @files) != 0) {
    print STDERR "backup.pl: the backup could not be written to $dir\n";
    exit 1;
}
unlink $old if $old;
rename "$name.new", $name;
print "$name\n";
exit 0;
