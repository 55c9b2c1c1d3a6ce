#!/usr/bin/perl
# Stand-in for the search for software updates (*.upd files) at a source: an FTP site (a folder
# /var/lib/csm-standin/servers/<host>/<path>, as no other machine is reached), the CD (the folder
# /var/lib/csm-standin/cdrom) or a folder of this machine. Prints "<update> <folder>" per update.
use strict;
use warnings;
use FindBin;
use lib $FindBin::Bin;
use CsmStandIn;
use Getopt::Long;

my ($type, $url, $dir) = ('', '', '');
GetOptions('img_type=s' => \$type, 'ftpurl=s' => \$url, 'img_dir=s' => \$dir) or exit 2;
my $path = $dir;
if ($type eq 'ftp') {
    $url =~ s{^ftp:}{};
    $url =~ s{^//}{};
    my ($host, $rdir) = split m{/}, $url, 2;
    $dir = '/' . ($rdir // '');
    $path = state_file("servers/$host$dir");
    die "findImage.pl: cannot connect to $host\n" unless -d state_file("servers/$host");
} elsif ($type eq 'cd') {
    $dir = $path = state_file('cdrom');
    die "findImage.pl: there is no CD in the drive\n" unless -d $path;
} elsif ($type ne 'local') {
    die "findImage.pl: usage: --img_type=ftp --ftpurl=URL | --img_type=cd | --img_type=local --img_dir=DIR\n";
}
opendir(my $dh, $path) or die "findImage.pl: cannot read $dir: $!\n";
print "$_ $dir\n" for sort grep { /\.upd$/ && -f "$path/$_" } readdir($dh);
exit 0;
