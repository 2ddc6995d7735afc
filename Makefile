JDK := $(dir $(realpath $(shell which javac)))..
M2 := $(HOME)/.m2/repository
CP := target/classes:target/test-classes:$(M2)/junit/junit/4.13.2/junit-4.13.2.jar:$(M2)/org/hamcrest/hamcrest-core/1.3/hamcrest-core-1.3.jar
TESTS := $(wildcard src/test/java/telvavik/*.java)

build:
	mkdir -p target/classes
	gcc -shared -fPIC -pthread -I$(JDK)/include -I$(JDK)/include/linux -o target/libgojni.so stubs/gojni.c
	javac -d target/classes $$(find src/main/java stubs -name '*.java')

test: build
	mvn -q dependency:get -Dartifact=junit:junit:4.13.2
	javac -d target/test-classes -cp $(CP) $(TESTS)
	java -Djava.library.path=target --add-opens java.base/sun.nio.ch=ALL-UNNAMED -cp $(CP) org.junit.runner.JUnitCore $(subst /,.,$(TESTS:src/test/java/%.java=%))
