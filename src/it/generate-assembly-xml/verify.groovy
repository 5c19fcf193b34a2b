def xml = new File( basedir, 'target/assembly.xml' ).text
assert xml.contains( "<directory>${new File( basedir, 'install' ).absolutePath}</directory>" )
assert xml.contains( '<outputDirectory>app</outputDirectory>' )
assert xml.contains( '<exclude>p2/org.eclipse.equinox.p2.core/cache/</exclude>' )
assert xml.contains( '<exclude>bin/run.sh</exclude>' )
assert xml =~ /(?s)<file>.*<destName>bin\/run.sh<\/destName>.*<fileMode>0755<\/fileMode>/
