#!/usr/bin/perl
# Stand-in for the retrieval of a software update: copies the update file from its source
# (see findImage.pl) into the staging folder /var/lib/csm-standin/sw/staging, in the background
# with --background. The state of the retrieval is kept in the stand-in state file sw/image.
use strict;
use warnings;
use FindBin;
use lib $FindBin::Bin;
use CsmStandIn;
use Getopt::Long;
use File::Copy;
use POSIX qw(setsid);

my %o;
GetOptions(\%o, 'status', 'abort', 'background', 'img_type=s', 'svr_name=s', 'user_name=s',
    'password=s', 'img_dir=s', 'pkgname=s') or exit 2;
system('mkdir', '-p', state_file('sw/staging'));
my $img = read_props('sw/image');

if ($o{status}) {
    print $img->{pkgname} ? "pkgname=$img->{pkgname} status=$img->{status} source=$img->{source}\n" : "status=IDLE\n";
    exit 0;
}
if ($o{abort}) {
    if (!$img->{pkgname}) {
        print STDERR "getImage.pl: no update is being retrieved\n";
        exit 74;
    }
    kill('TERM', $img->{pid}) if $img->{status} eq 'DOWNLOADING' && $img->{pid};
    unlink state_file("sw/staging/$img->{pkgname}");
    write_props('sw/image', {});
    exit 0;
}
die "getImage.pl: the update $img->{pkgname} is already retrieved\n" if $img->{pkgname};
my ($type, $dir, $pkg) = map { $o{$_} // '' } qw(img_type img_dir pkgname);
my $from = $type eq 'ftp' ? state_file("servers/$o{svr_name}$dir/$pkg") : "$dir/$pkg";
$img = { pkgname => $pkg, status => 'DOWNLOADING', pid => $$,
    source => $type eq 'ftp' ? "ftp://$o{svr_name}$dir" : $type eq 'cd' ? 'cd' : $dir };
write_props('sw/image', $img);
if ($o{background}) {
    my $pid = fork();
    die "getImage.pl: cannot start the retrieval\n" unless defined $pid;
    if ($pid) {
        $img->{pid} = $pid;
        write_props('sw/image', $img);
        exit 0;
    }
    open(STDIN, '<', '/dev/null');
    open(STDOUT, '>', '/dev/null');
    open(STDERR, '>', '/dev/null');
    setsid();
}
sleep 3;    # the transfer takes its time
$img->{status} = copy($from, state_file("sw/staging/$pkg")) ? 'READY' : 'ERROR';
write_props('sw/image', $img);
exit($img->{status} eq 'READY' ? 0 : 1);
