#!/usr/bin/perl
# Stand-in for the appliance's NFS mounts: the mount table is kept in the stand-in state file
# "nfs" (lines "host:export mountpoint options active|inactive"), and every mount and unmount
# asked for is recorded in "nfs.ops"; nothing is mounted on this machine.
use strict;
use warnings;
use FindBin;
use lib $FindBin::Bin;
use CsmStandIn;
use Getopt::Long;

my ($list, $add, $edit, $delete, $mount, $unmount, $host, $export, $options, $admin);
GetOptions('list:s' => \$list, 'add' => \$add, 'edit=s' => \$edit, 'delete=s' => \$delete,
    'mount:s' => \$mount, 'unmount:s' => \$unmount, 'hostname=s' => \$host,
    'export=s' => \$export, 'options=s' => \$options, 'admin=s' => \$admin) or exit 2;
my @mounts = read_lines('nfs');
my @ops = read_lines('nfs.ops');

# the index of the entry for a mount point, or an error
sub find {
    my ($mp) = @_;
    for my $i (0 .. $#mounts) {
        return $i if (split / /, $mounts[$i])[1] eq $mp;
    }
    print STDERR "nfs.pl: no NFS mount at $mp\n";
    exit 3;
}

sub set_status {
    my ($i, $op) = @_;
    my @f = split / /, $mounts[$i];
    $f[3] = $op eq 'mount' ? 'active' : 'inactive';
    $mounts[$i] = join ' ', @f;
    push @ops, "$op $f[1]";
}

if (defined $list) {
    print map { "$_\n" } $list eq '' ? @mounts : $mounts[find($list)];
    exit 0;
} elsif ($add || defined $edit) {
    unless (defined $host && $host ne '' && defined $export && $export ne '') {
        print STDERR "nfs.pl: --hostname and --export are required\n";
        exit 2;
    }
    $options = 'defaults' unless defined $options && $options ne '';
    my ($i, $mp);
    if ($add) {
        my $n = 1;
        $n++ while grep { (split / /)[1] eq "/mnt/nfs$n" } @mounts;
        $mp = "/mnt/nfs$n";
        push @mounts, '';
        $i = $#mounts;
    } else {
        $i = find($edit);
        $mp = $edit;
        set_status($i, 'unmount') if defined $unmount;
    }
    my $status = $add ? 'inactive' : (split / /, $mounts[$i])[3];
    $mounts[$i] = "$host:$export $mp $options $status";
    set_status($i, 'mount') if defined $mount;
} elsif (defined $delete) {
    my $i = find($delete);
    set_status($i, 'unmount') if (split / /, $mounts[$i])[3] eq 'active';
    splice @mounts, $i, 1;
} elsif (defined $mount && $mount ne '') {
    set_status(find($mount), 'mount');
} elsif (defined $unmount && $unmount ne '') {
    set_status(find($unmount), 'unmount');
} else {
    print STDERR "nfs.pl: usage: --list [mp] | --add | --edit mp | --mount mp | --unmount mp | --delete mp\n";
    exit 2;
}
write_lines('nfs', @mounts);
write_lines('nfs.ops', @ops);
exit 0;
