# Stand-in for the appliance system: the state helpers that the stand-in scripts share.
# The appliance's settings are kept as plain files under /var/lib/csm-standin/.
package CsmStandIn;
use strict;
use warnings;
use Exporter 'import';
our @EXPORT = qw(state_file read_lines write_lines read_props write_props);

our $STATE = '/var/lib/csm-standin';

sub state_file { return "$STATE/$_[0]"; }

# The lines of a state file, without their newlines; none when it does not exist.
sub read_lines {
    my ($name) = @_;
    open(my $fh, '<', state_file($name)) or return ();
    chomp(my @lines = <$fh>);
    close($fh);
    return @lines;
}

sub write_lines {
    my ($name, @lines) = @_;
    open(my $fh, '>', state_file($name)) or die "cannot write $name: $!\n";
    print $fh map { "$_\n" } @lines;
    close($fh);
}

# key=value lines, read into a hash reference.
sub read_props {
    my %props;
    for (read_lines($_[0])) {
        $props{$1} = $2 if /^([^=#]+)=(.*)$/;
    }
    return \%props;
}

sub write_props {
    my ($name, $props) = @_;
    write_lines($name, map { "$_=$props->{$_}" } sort keys %$props);
}

1;
