#!/usr/bin/perl
# Stand-in for the installation of the retrieved software update: the READY update in
# /var/lib/csm-standin/sw/staging is added to the installed updates (sw/installed), and the
# appliance level in /opt/CSM/release is raised to the update's.
use strict;
use warnings;
use FindBin;
use lib $FindBin::Bin;
use CsmStandIn;
use POSIX qw(strftime);

my $img = read_props('sw/image');
if (($img->{status} // '') ne 'READY') {
    print STDERR "installImage.pl: no update is ready to install\n";
    exit 75;
}
write_lines('sw/installed', read_lines('sw/installed'),
    "$img->{pkgname} installed " . strftime('%Y-%m-%d %H:%M', localtime) . " from $img->{source}");
# the appliance's level, the last number in /opt/CSM/release, is raised to the update's
my $level = (split /[.-]/, $img->{pkgname})[3] // '';     # csm-1.0-<level>.upd
open(my $rel, '+<', '/opt/CSM/release') or die "installImage.pl: cannot open /opt/CSM/release: $!\n";
my $release = do { local $/; <$rel> } // '';
if ($level =~ /^\d+$/ && $release =~ /(\d+)\s*$/ && $level > $1) {
    $release =~ s/\d+(\s*)$/$level$1/;
    seek($rel, 0, 0);
    truncate($rel, 0);
    print $rel $release;
}
close($rel);
unlink state_file("sw/staging/$img->{pkgname}");
write_props('sw/image', {});
print "installed $img->{pkgname}\n";
exit 0;
