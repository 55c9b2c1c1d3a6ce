#!/usr/bin/perl
# Stand-in for configuring the appliance's mail relay: reads smtp.server and postmaster.email
# from the console's /opt/CSM/data/csm.data and keeps them as "relay" and "postmaster" in the
# stand-in state file "sendmail"; this machine's mail setup is not changed.
use strict;
use warnings;
use FindBin;
use lib $FindBin::Bin;
use CsmStandIn;

my $data = '/opt/CSM/data/csm.data';
open(my $fh, '<', $data) or do { print STDERR "configureSendmail.pl: cannot read $data: $!\n"; exit 3 };
my %csm;
while (<$fh>) {
    chomp;
    # java.util.Properties lines; a backslash escapes the next character
    my ($key, $value) = /^([^#!=:\s]+)\s*[=:]\s*(.*)$/ or next;
    $csm{$key} = $value =~ s/\\(.)/$1/gr;
}
close($fh);
write_props('sendmail', { relay => $csm{'smtp.server'} // '', postmaster => $csm{'postmaster.email'} // '' });
exit 0;
