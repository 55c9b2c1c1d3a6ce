#!/usr/bin/perl
# Stand-in for the installation of the retrieved software update: the READY update in
# /var/lib/csm-standin/sw/staging is added to the installed updates (sw/installed).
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
unlink state_file("sw/staging/$img->{pkgname}");
write_props('sw/image', {});
print "installed $img->{pkgname}\n";
exit 0;
