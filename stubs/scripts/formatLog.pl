#!/usr/bin/perl
# Stand-in for the log viewer's formatter: lines <first> to <first>+<count>-1 of a log copy
# as an HTML page, each line numbered and anchored "a<line>".
use strict;
use warnings;
use Getopt::Long;

my ($file, $first, $count) = (undef, 1, 0);
GetOptions('f=s' => \$file, 'l=i' => \$first, 'n=i' => \$count) or exit 2;
open(my $fh, '<', $file // '') or do { print STDERR "cannot read ", $file // '', "\n"; exit 1; };
print "<html><body><pre>\n";
while (my $line = <$fh>) {
    next if $. < $first;
    last if $. >= $first + $count;
    chomp $line;
    $line =~ s/&/&amp;/g;
    $line =~ s/</&lt;/g;
    $line =~ s/>/&gt;/g;
    print qq(<a name="a$.">$.</a> $line\n);
}
print "</pre></body></html>\n";
exit 0;
